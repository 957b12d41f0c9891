Feature: Mail a file

  Scenario: User mails the stock export
    When user send an email with attachment
